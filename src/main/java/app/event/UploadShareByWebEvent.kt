/*
 * Bundles product id, WhatsApp and description strings; all three are required and non-null.
 */
package app.event

data class UploadShareByWebEvent(val productId: String, val userWhatsApp: String, val userDesc: String)
