/*
 * Runnable that forwards to a Worker: kind 0 calls runPrimary, and any other kind calls
 * runSecondary.
 */
package app.core;

public final class RunnableTask implements Runnable {

    public final int kind;
    public final Worker owner;

    public RunnableTask(Worker owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.runPrimary();
                return;
            default:
                owner.runSecondary();
        }
    }
}
