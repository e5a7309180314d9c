// Stand-in for Google mobile vision's MultiProcessor (see Detector): a processor that makes one Tracker per detected
// item through its Factory.
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T>
{
    private final Factory<T> mFactory;

    private MultiProcessor(Factory<T> factory)
    {
        mFactory = factory;
    }

    public interface Factory<T>
    {
        Tracker<T> create(T item);
    }

    public static class Builder<T>
    {
        private final Factory<T> mFactory;

        public Builder(Factory<T> factory)
        {
            mFactory = factory;
        }

        public MultiProcessor<T> build()
        {
            return new MultiProcessor<>(mFactory);
        }
    }
}
