/*
 * Records business metrics as Micrometer distribution summaries and logs each recording as an
 * InfluxDB line-protocol string. A caller must pass a MeterRegistry to init before recording.
 * summary(String, Object...) formats its pattern with MessageFormat, splits the text at commas
 * into a bucket name, space-separated tag pairs and space-separated value pairs, and hands the
 * resulting MeterParam to summary(MeterParam). That method registers one summary per bucket, value
 * key and tag set, reuses it from a static cache, and records each value. Failures are logged at
 * info level and are not thrown to the caller.
 */
package com.dortera.yst.core.util;

import io.micrometer.core.instrument.DistributionSummary;
import io.micrometer.core.instrument.MeterRegistry;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

@SuppressWarnings({"rawtypes", "AlibabaUndefineMagicConstant", "unchecked", "AlibabaAvoidPatternCompileInMethod"})
public class MonitorUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorUtil.class);

    // 私有构造函数防止实例化
    private MonitorUtil() {
    }

    // 静态的 MeterRegistry 实例
    private static MeterRegistry registry;

    /**
     * 初始化指标注册表
     *
     * @param registry MeterRegistry 实例
     */
    public static void init(MeterRegistry registry) {
        if (registry == null) {
            throw new IllegalArgumentException("MeterRegistry is null!");
        }
        // A later call replaces the registry, but summaries already in summaryCache stay
        // registered with the registry they were created against.
        MonitorUtil.registry = registry;
    }

    /**
     * 获取 MeterRegistry 实例
     *
     * @return 当前的 MeterRegistry 实例
     */
    private static MeterRegistry getRegistry() {
        // This is reached only inside the register step of summary(MeterParam), so a missing init
        // shows up there as a logged failure and not as an exception to the caller.
        if (registry == null) {
            throw new IllegalStateException("MeterRegistry is null!");
        }
        return registry;
    }

    // 日志格式常量
    private static final String LOG_SUCCESS = "Business Monitoring Success: {}";
    private static final String LOG_FAILED = "Business Monitoring Failed: {}";
    // Filled by summary(String, Object...) with the raw pattern, the argument array and the
    // exception message.
    private static final String LOG_FAILED_STR = "Business Monitoring Failed: {},{}, Cause: {}";

    /**
     * 前缀 - bucket name
     */
    private static final String BUCKET_NAME_PREFIX = "biz.";

    /**
     * 指标标签名
     */
    private static final String TAG_NAME_METRICS = "metrics";

    // Expects the formatted text to have the shape bucket,tag1=a tag2=b,val1=1 val2=2. For
    // example, pattern "{0},env={1},cost={2}" with args "order", "prod", 12 gives
    // order,env=prod,cost=12, which yields bucket order, tag env=prod and value cost=12.0.
    public static void summary(@NonNull String pattern, @NonNull Object... args) {
        try {
            // 格式化输入字符串
            String placeholders = MessageFormat.format(pattern, args);

            // 获取桶名称
            String bucketName = getBucketName(placeholders);

            // 获取标签 Map
            Map<String, String> tagMap = getTagMap(placeholders);

            // 获取值 Map
            Map<String, Double> valueMap = getValueMap(placeholders);

            // 构造 MeterParam 对象
            MeterParam meterParam = new MeterParam();
            meterParam.setBucketName(bucketName);
            meterParam.setTags(tagMap);
            meterParam.setValues(valueMap);

            // 记录概要信息
            summary(meterParam);
        } catch (Exception e) { // 捕获所有异常
            // Parse errors end here before anything is recorded, for example a non-numeric value
            // reaching Double.valueOf in getValueMap.
            LOGGER.info(LOG_FAILED_STR, pattern, args, e.getMessage());
        }
    }

    public static void summary(MeterParam meterParam) {
        if (meterParam == null) {
            LOGGER.info(LOG_FAILED, "meterParam is null");
            return;
        }

        // An invalid parameter is logged and skipped before any meter is created or touched.
        if (!meterParam.validate()) {
            LOGGER.info(LOG_FAILED, String.format("%s, Cause: %s", meterParam, "meterParam is invalid"));
            return;
        }

        try {
            // 记录所有值
            for (Map.Entry<String, Double> entry : meterParam.getValues().entrySet()) {
                // The cache key joins the bucket, the value key and every tag, so the same value
                // key with different tag values gets its own summary.
                String metricName = buildMetricName(meterParam.getBucketName(), entry.getKey(), meterParam.getTags());
                // computeIfAbsent registers a summary only the first time a key is seen. The meter
                // name is the prefixed, lower-cased bucket, the value key becomes the metrics tag
                // next to the caller's tags, and percentile histograms are published for the
                // backend.
                DistributionSummary summary = summaryCache.computeIfAbsent(metricName, k -> DistributionSummary.builder(buildBucketName(meterParam.getBucketName()))
                        .tag(TAG_NAME_METRICS, entry.getKey())
                        .tags(MonitorUtil.mapToStrArray(meterParam.getTags()))
                        .publishPercentileHistogram(true)
                        .register(getRegistry()));
                summary.record(entry.getValue());
            }
            // This is logged only after every value has been recorded. A failure part-way leaves
            // the earlier values recorded and jumps to the catch below.
            LOGGER.info(LOG_SUCCESS, toInfluxDBLineProtocol(meterParam));
        } catch (Exception e) {
            LOGGER.info(LOG_FAILED, String.format("%s, Cause: %s", meterParam, e.getMessage()));
        }
    }

    private static String buildBucketName(String bucketName) {
        // For example, bucket Order.Pay becomes biz.order.pay.
        return String.format("%s%s", BUCKET_NAME_PREFIX, bucketName.toLowerCase());
    }

    /**
     * 将字符串形式的 Map 转换为字符串数组。
     *
     * @param tags 字符串形式的 Map
     * @return 转换后的字符串数组
     */
    private static String[] mapToStrArray(Map<String, String> tags) {
        // Micrometer takes tags as alternating key and value strings, and an empty array adds no
        // tags.
        if (tags == null || tags.isEmpty()) {
            return new String[0]; // 返回空数组
        }

        String[] result = new String[tags.size() * 2]; // 结果数组的大小为键值对数量的两倍
        int index = 0;

        for (Map.Entry<String, String> entry : tags.entrySet()) {
            // Tag keys are lower-cased for the meter, but buildMetricName and the line protocol
            // use the keys in their original case.
            result[index++] = entry.getKey().toLowerCase(); // 将键转换为小写并添加到数组
            result[index++] = entry.getValue(); // 将值添加到数组
        }

        return result; // 返回最终的字符串数组
    }

    /**
     * 获取 bucket name
     *
     * @param input 输入字符串
     * @return bucket名称
     */
    private static String getBucketName(String input) {
        // 获取第一个逗号的索引
        int commaIndex = input.indexOf(',');

        // 检查逗号是否存在并提取子字符串
        if (commaIndex != -1) {
            return input.substring(0, commaIndex);
        } else {
            // Text with no comma falls back to this fixed bucket name.
            return "error.bucket.name"; // 如果没有逗号，返回默认值
        }
    }

    /**
     * 获取 Tag Map
     *
     * @param input 输入字符串
     * @return tag map
     */
    private static Map<String, String> getTagMap(String input) {
        Map<String, String> result = new HashMap<>();

        // 获取第一个逗号的索引
        int firstCommaIndex = input.indexOf(',');

        // This stays empty unless a second comma exists, so text such as order,cost=12 yields no
        // tags but still yields the value cost=12.0.
        String tagsPart = "";
        // 获取第二个逗号的索引
        int secondCommaIndex = input.indexOf(',', firstCommaIndex + 1);
        // 提取子字符串
        if (secondCommaIndex != -1) {
            tagsPart = input.substring(firstCommaIndex + 1, secondCommaIndex);
        }

        if (!tagsPart.isBlank()) {
            // Pairs are split on whitespace, and each pair is split on '='. A pair without '=',
            // such as a=, or with two of them, such as a=b=c, does not split into exactly two
            // parts and is dropped.
            String[] pairs = tagsPart.split("\\s+"); // 按空格分割
            for (String pair : pairs) {
                String[] keyValue = pair.split("="); // 按等号分割
                if (keyValue.length == 2) {
                    result.put(keyValue[0], keyValue[1]); // 添加到结果 Map
                }
            }
        }

        return result; // 返回最终的 Map
    }

    /**
     * 获取 Value Map
     *
     * @param input 输入字符串
     * @return 值 Map
     */
    private static Map<String, Double> getValueMap(String input) {
        // 结果 Map
        Map<String, Double> resultMap = new HashMap<>();

        // 按逗号分割字符串并获取最后一个部分
        String[] parts = input.split(",\\s*");
        if (parts.length > 1) {
            // Only the part after the last comma is read, so order,env=prod,cost=12 qty=3 gives
            // cost=12.0 and qty=3.0. The comma split also swallows any spaces after each comma.
            String[] keyValuePairs = parts[parts.length - 1].split("\\s+");

            // 解析每个键值对并添加到结果 Map
            for (String pair : keyValuePairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    // Double.valueOf throws on a non-numeric value, and that aborts the whole
                    // summary call.
                    resultMap.put(keyValue[0], Double.valueOf(keyValue[1]));
                }
            }
        }
        return resultMap; // 返回最终的 Map
    }

    // This map is shared across threads and is never emptied, not even by destroy, so each
    // distinct combination of bucket, key and tags keeps a single summary.
    private static final ConcurrentHashMap<String, DistributionSummary> summaryCache = new ConcurrentHashMap<>();

    private static String buildMetricName(String bucketName, String metricKey, Map<String, String> tags) {
        StringBuilder builder = new StringBuilder(bucketName).append(".").append(metricKey);
        // Tags are appended in the map's iteration order. For bucket order, key cost and tag
        // env=prod the name is order.cost[env=prod].
        tags.forEach((key, value) -> builder.append("[").append(key).append("=").append(value).append("]"));
        return builder.toString();
    }

    /**
     * 将 MeterParam 转换为 InfluxDB 符合的格式
     * 格式示例： measurement,tag1=mdata1,tag2=mdata2 field1=1,field2=2,field3=3 timestamp(ns)
     *
     * @param meterParam 数据模型
     */
    public static String toInfluxDBLineProtocol(MeterParam meterParam) {
        // Null or invalid input yields an empty string and never a partial line.
        if (meterParam == null || !meterParam.validate()) {
            return "";
        }
        // For bucket order, tag env=prod and value cost=12 the result is biz_order,env=prod
        // cost=12.0 followed by the timestamp. Dots in the measurement and in tag and field keys
        // become underscores, while tag values keep their dots.
        StringBuilder builder = new StringBuilder();

        // 桶名（InfluxDB测量名，表名）
        builder.append(replaceInfluxDbConnectChar(replaceInfluxDbSpecialChar(buildBucketName(meterParam.getBucketName())))).append(",");

        // key-val （InfluxDB 标签）
        for (Map.Entry<String, String> entry : meterParam.getTags().entrySet()) {
            builder.append(replaceInfluxDbConnectChar(replaceInfluxDbSpecialChar(entry.getKey())))
                    .append("=")
                    .append(replaceInfluxDbSpecialChar(entry.getValue()))
                    .append(",");
        }
        // Removes the comma after the last tag, or the comma right after the measurement when
        // there are no tags.
        builder.deleteCharAt(builder.length() - 1);

        builder.append(" ");

        // key-val （InfluxDB 字段）
        for (Map.Entry<String, Double> entry : meterParam.getValues().entrySet()) {
            builder.append(replaceInfluxDbConnectChar(replaceInfluxDbSpecialChar(entry.getKey())))
                    .append("=")
                    .append(entry.getValue())
                    .append(",");
        }
        // Removes the comma after the last field. The timestamp that follows is millisecond time
        // scaled to nanoseconds, so its last six digits are always zero.
        builder.deleteCharAt(builder.length() - 1);

        // 时间戳（InfluxDB 时间戳），单位：纳秒（即 十亿分之一秒）
        builder.append(" ").append(System.currentTimeMillis() * 1_000_000L);
        return builder.toString();
    }

    /**
     * 对字符串中的特殊字符进行转义处理，以满足InfluxDB的要求。
     *
     * @param str 需要处理的字符串
     * @return 转义后的字符串
     */
    private static String replaceInfluxDbSpecialChar(String str) {
        if (str == null || str.isEmpty()) {
            return str; // 处理 null 或空字符串
        }

        // Space, comma and equals sign separate the parts of a line-protocol line, so each is
        // escaped with a backslash.
        return str.replace(" ", "\\ ")
                .replace(",", "\\,")
                .replace("=", "\\=");
    }

    /**
     * 将字符串中的连接符号 . 替换为 InfluxDB 支持的格式 _（下划线）。
     *
     * @param str 输入字符串
     * @return 替换后的字符串
     */
    private static String replaceInfluxDbConnectChar(String str) {
        if (str == null || str.isEmpty()) {
            return str; // 直接返回空字符串或 null
        }

        return str.replace(".", "_");
    }

    // Only the registry is cleared. Names already in summaryCache keep recording against their old
    // registry, while new names fail registration and are only logged.
    public static void destroy() {
        registry = null;
    }

}
