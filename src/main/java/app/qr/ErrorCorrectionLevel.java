/*
 * Lists four error-correction levels, each holding a fixed formatBits int.
 */
package app.qr;

public enum ErrorCorrectionLevel {

  L(1),
  M(0),
  Q(3),
  H(2);

  public final int formatBits;

  ErrorCorrectionLevel(int bits) {
    this.formatBits = bits;
  }
}
