/*
 * Two-method callback interface for work run on behalf of its owner.
 */
package app.core;

/**
 * The owner a {@link RunnableTask} runs: kind 0 calls runPrimary, any other kind runSecondary.
 */
public interface Worker {
    void runPrimary();

    void runSecondary();
}
