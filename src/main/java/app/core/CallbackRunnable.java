/*
 * Defers one call: run casts target to w.c_2 and passes argument to its b method. Either value of
 * kind leads to that same call.
 */
package app.core;

public final class CallbackRunnable implements Runnable {
    public final o.h1_2.c_2 target;
    public final o.h1_2.b_2 argument;
    public final int kind;

    public CallbackRunnable(o.h1_2.c_2 target, o.h1_2.b_2 argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int i = kind;
        if (i == 0) {
            ((w.c_2) target).b(argument);
        } else {
            ((w.c_2) target).b(argument);
        }
    }
}
