// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served by the registry):
// a job description and its builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * A job description copied field by field from its Builder, which the dispatcher creates.
 */
public final class Job implements JobParameters {
    private final Class<? extends JobService> serviceClass;
    private final String tag;
    private final boolean recurring;
    private final JobTrigger trigger;
    private final int lifetime;
    private final int[] constraints;
    private final RetryStrategy retryStrategy;
    private final boolean replaceCurrent;
    private final Bundle extras;

    private Job(Builder b) {
        serviceClass = b.serviceClass;
        tag = b.tag;
        recurring = b.recurring;
        trigger = b.trigger;
        lifetime = b.lifetime;
        constraints = b.constraints;
        retryStrategy = b.retryStrategy;
        replaceCurrent = b.replaceCurrent;
        extras = b.extras;
    }

    Class<? extends JobService> getServiceClass() {
        return serviceClass;
    }

    @Override public String getTag() { return tag; }

    @Override public String getService() { return serviceClass == null ? null : serviceClass.getName(); }

    @Override public boolean isRecurring() { return recurring; }

    @Override public JobTrigger getTrigger() { return trigger; }

    @Override public int getLifetime() { return lifetime; }

    @Override public int[] getConstraints() { return constraints; }

    @Override public RetryStrategy getRetryStrategy() { return retryStrategy; }

    @Override public boolean shouldReplaceCurrent() { return replaceCurrent; }

    @Override public Bundle getExtras() { return extras; }

    public static final class Builder {
        private Class<? extends JobService> serviceClass;
        private String tag;
        private boolean recurring;
        private JobTrigger trigger = Trigger.NOW;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private int[] constraints = new int[0];
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private boolean replaceCurrent;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints == null ? new int[0] : constraints;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * These three checks stand in for the library's validator, which throws its own
         * ValidationException and checks more, such as the tag length and the size of the extras.
         */
        public Job build() {
            if (serviceClass == null) throw new IllegalStateException("A job needs a service");
            if (tag == null || tag.isEmpty()) throw new IllegalStateException("A job needs a tag");
            if (recurring && trigger.windowStart <= 0) {
                throw new IllegalStateException("A recurring job needs an execution window");
            }
            return new Job(this);
        }
    }
}
