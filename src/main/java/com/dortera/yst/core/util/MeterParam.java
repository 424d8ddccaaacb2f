/*
 * Describes one metric sample as a bucket name, string tags and numeric values. It is built
 * through the setters or the nested Builder, and validate checks that it is complete.
 */
package com.dortera.yst.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务指标参数：桶名、标签和值
 */
public class MeterParam {

    private String bucketName;

    private Map<String, String> tags;

    private Map<String, Double> values;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public Map<String, String> getTags() {
        return tags;
    }

    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    public Map<String, Double> getValues() {
        return values;
    }

    public void setValues(Map<String, Double> values) {
        this.values = values;
    }

    /**
     * 桶名非空、标签不为 null、至少一个值
     */
    public boolean validate() {
        // An empty tag map passes but an empty value map fails. For example, bucket "orders" with
        // no tags and one value validates true.
        return bucketName != null && !bucketName.isBlank() && tags != null && values != null && !values.isEmpty();
    }

    @Override
    public String toString() {
        return "MeterParam{bucketName='" + bucketName + "', tags=" + tags + ", values=" + values + '}';
    }

    public static class Builder {

        /**
         * The Builder fills and returns this single instance. Calling build twice returns the same
         * object, and later addTag calls still change it.
         */
        private final MeterParam meterParam = new MeterParam();

        /**
         * Starting with empty HashMaps lets addTag and addValue put entries without null checks. A
         * MeterParam created with new has null maps instead.
         */
        public Builder() {
            meterParam.setTags(new HashMap<>());
            meterParam.setValues(new HashMap<>());
        }

        /**
         * A null or blank bucket name is accepted here and is only caught by validate.
         */
        public Builder bucketName(String bucketName) {
            meterParam.setBucketName(bucketName);
            return this;
        }

        public Builder addTag(String key, String value) {
            meterParam.getTags().put(key, value);
            return this;
        }

        public Builder addValue(String key, Double value) {
            // Adding the same key again replaces its earlier value.
            meterParam.getValues().put(key, value);
            return this;
        }

        public MeterParam build() {
            return meterParam;
        }
    }
}
