/*
 * Pairs an input with a work step and a result step, which the schedulers call on separate
 * threads.
 */
package cn.melrerix.app.task;

public abstract class BaseTask<Input, Output> {
    public Input input;

    public BaseTask(Input input) {
        this.input = input;
    }

    protected abstract Output execute(Input input);

    protected abstract void onResult(Output output);
}
