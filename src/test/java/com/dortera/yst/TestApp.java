/*
 * Starts the application that the tests run against. It provides a routing DataSource over the
 * Boot-configured pool, an in-memory token store, and a Redis delay-task sender and listener built
 * with one group. It also sets up Feign and Dubbo clients that call back into this same JVM, and a
 * controller whose endpoints throw chosen exceptions, validate input and echo headers and bodies.
 * The controller also reports where the trace ID appears and which interceptors ran. State that
 * tests inspect is kept in request attributes, in MDC and in the recording handler's list.
 */
package com.dortera.yst;

import com.dortera.yst.common.base.ApiCode;
import com.dortera.yst.common.base.ApiResult;
import com.dortera.yst.common.config.dynamic.datasource.DynamicDataSource;
import com.dortera.yst.common.config.dynamic.datasource.TargetDataSource;
import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.core.common.CloudtInterceptor;
import com.dortera.yst.core.exception.YstAccountLockException;
import com.dortera.yst.core.task.delay.DelayTaskHandler;
import com.dortera.yst.core.task.delay.TaskInfo;
import com.dortera.yst.core.task.delay.support.redis.RedisDelayTaskListener;
import com.dortera.yst.core.task.delay.support.redis.RedisDelayTaskSender;
import com.dortera.yst.security.entity.GeneralUserDetails;
import com.dortera.yst.system.vo.SysUserDTO;
import com.solrilia.yst.enhancement.annotation.IgnoreFeignLogRequest;
import com.solrilia.yst.enhancement.annotation.IgnoreFeignLogResult;
import com.zaxxer.hikari.HikariDataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.apache.dubbo.config.annotation.DubboReference;
import org.apache.dubbo.config.annotation.DubboService;
import org.apache.dubbo.config.spring.context.annotation.EnableDubbo;
import org.apache.dubbo.remoting.TimeoutException;
import org.apache.dubbo.rpc.RpcContext;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.InMemoryTokenStore;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The application the tests start: it scans the library as an application does, serves the UDC
 * stand-in and {@link ContextEcho} over Dubbo in the same JVM, and calls its own endpoints by Feign.
 */
@SpringBootApplication(scanBasePackages = {"com.dortera", "com.solrilia"})
@EnableDubbo(scanBasePackages = "com.dortera")
@EnableFeignClients(clients = TestApp.LocalClient.class)
@EnableScheduling
public class TestApp {

    // Passed to both the sender and the listener, so the two share one task group.
    public static final String DELAY_GROUP = "yst-test-delay";

    // @Primary makes this pool the DataSource chosen wherever more than one candidate matches.
    @Bean
    @Primary
    public DataSource dataSource(DataSourceProperties properties) {
        return properties.initializeDataSourceBuilder().build();
    }

    @Bean
    public DynamicDataSource routingDataSource(DataSource dataSource) {
        // Starts with no named targets and uses the primary pool as the default target.
        DynamicDataSource routing = new DynamicDataSource();
        routing.setTargetDataSources(new HashMap<>());
        routing.setDefaultTargetDataSource(dataSource);
        return routing;
    }

    @Bean
    public TokenStore tokenStore() {
        // Tokens exist only in this JVM's memory, so convertToken2User resolves only tokens stored
        // here during the run.
        return new InMemoryTokenStore();
    }

    @Bean
    public RedisDelayTaskSender delayTaskSender(RedisTemplate<Object, Object> redisTemplate) {
        return new RedisDelayTaskSender(redisTemplate, DELAY_GROUP);
    }

    @Bean
    public RedisDelayTaskListener<String> delayTaskListener(RedisTemplate<Object, Object> redisTemplate,
                                                            RecordingTaskHandler handler) {
        // The listener gets the shared group, a 300 ms duration, and a handler map that sends task
        // type "notify" to the recording handler. Other task types have no handler here.
        RedisDelayTaskListener<String> listener = new RedisDelayTaskListener<>(redisTemplate, DELAY_GROUP, Duration.ofMillis(300));
        listener.registerHandler(Map.of("notify", Set.of(handler)));
        return listener;
    }

    @Component
    public static class RecordingTaskHandler implements DelayTaskHandler<String> {

        /**
         * A CopyOnWriteArrayList lets a test read the received tasks while another thread appends
         * to the list.
         */
        public final List<TaskInfo<String>> received = new CopyOnWriteArrayList<>();

        @Override
        public void execute(TaskInfo<String> taskInfo) {
            received.add(taskInfo);
        }
    }

    // The URL resolves server.port at startup, so every call goes back to this same running
    // application.
    @FeignClient(name = "local", url = "http://localhost:${server.port}")
    public interface LocalClient {

        @GetMapping("/test/headers")
        Map<String, String> headers();

        @PostMapping("/test/body")
        String body(@RequestBody String body);
    }

    // Each method carries one of the Feign log annotations and otherwise just delegates to the
    // client, so tests can compare what is logged.
    @Component
    public static class FeignCaller {

        @Autowired
        private LocalClient client;

        @IgnoreFeignLogResult
        public Map<String, String> headersIgnoringResult() {
            return client.headers();
        }

        @IgnoreFeignLogRequest
        public String bodyIgnoringRequest(String body) {
            return client.body(body);
        }
    }

    // Exported by @DubboService and consumed by the controller's @DubboReference in the same JVM.
    @DubboService
    public static class ContextEchoService implements ContextEcho {

        @Override
        public Map<String, String> attachments() {
            // Copies the provider-side attachments, then adds this thread's MDC trace ID under
            // "mdc". A test can then see whether the ID arrived both as an attachment and in MDC.
            Map<String, String> seen = new HashMap<>(RpcContext.getContext().getAttachments());
            seen.put("mdc", MDC.get("ystTraceId"));
            return seen;
        }
    }

    @Component
    public static class ReportRepository {

        @Autowired
        private DynamicDataSource routingDataSource;

        /**
         * Calling this through the bean proxy triggers the data-source aspect, which registers and
         * selects "report" before the body runs. unwrap then asks the routing source for a
         * HikariDataSource while that selection is active.
         */
        @TargetDataSource(name = "report")
        public DataSource currentTarget() throws Exception {
            return routingDataSource.unwrap(HikariDataSource.class);
        }
    }

    /**
     * Two interceptors on /test/interceptors, registered out of order, and one on another path.
     */
    @Bean
    public CloudtInterceptor secondInterceptor() {
        // Order 20, bound to the exact path. It is declared before firstInterceptor, so a test can
        // confirm that order() wins over bean declaration order.
        return new RecordingInterceptor("second", 20, "/test/interceptors");
    }

    @Bean
    public CloudtInterceptor firstInterceptor() {
        return new RecordingInterceptor("first", 10, "/test/**");
    }

    @Bean
    public CloudtInterceptor otherInterceptor() {
        // Order 0 is the lowest, but the path never matches /test, so "other" must not appear in
        // the recorded list.
        return new RecordingInterceptor("other", 0, "/other/**");
    }

    static class RecordingInterceptor implements CloudtInterceptor {

        private final String name;
        private final int order;
        private final String path;

        RecordingInterceptor(String name, int order, String path) {
            this.name = name;
            this.order = order;
            this.path = path;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
            // All interceptors on a request share one list kept as a request attribute. The first
            // to run creates it and later ones append, so the list shows the order in which they
            // ran.
            List<String> seen = (List<String>) request.getAttribute("interceptors");
            if (seen == null) {
                seen = new ArrayList<>();
                request.setAttribute("interceptors", seen);
            }
            seen.add(name);
            // Always returning true lets the request continue to the next interceptor and then the
            // handler.
            return true;
        }

        @Override
        public int order() {
            return order;
        }

        @Override
        public String[] pathPatterns() {
            return new String[]{path};
        }
    }

    public static class Form {

        @NotBlank(message = "name 不能为空")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @RestController
    @RequestMapping("/test")
    public static class TestController {

        @Autowired
        private LocalClient client;

        @DubboReference(check = false)
        private ContextEcho contextEcho;

        @Autowired
        private ThreadPoolTaskExecutor applicationTaskExecutor;

        /**
         * Each kind throws a different exception so tests can check the response produced for it.
         * Any unknown kind falls through to IllegalStateException("boom").
         */
        @GetMapping("/fail/{kind}")
        public ApiResult<Object> fail(@PathVariable String kind) {
            switch (kind) {
                case "business":
                    throw new BusinessException("库存不足");
                case "business-code":
                    throw new BusinessException(ApiCode.DAO_EXCEPTION, "写库失败");
                case "illegal":
                    throw new IllegalArgumentException("id 不能为空");
                case "locked":
                    throw new YstAccountLockException("账号已锁定");
                case "rpc-timeout":
                    // Wraps a Dubbo remoting TimeoutException as the cause. The other two RPC
                    // cases carry only message text.
                    throw new RpcException(new TimeoutException(false, null, "waiting server-side response timeout"));
                case "rpc-no-provider":
                    throw new RpcException("No provider available from registry for service x");
                case "rpc-pool":
                    throw new RpcException("Server side threadpool: thread pool is exhausted");
                default:
                    throw new IllegalStateException("boom");
            }
        }

        @PostMapping("/valid")
        public ApiResult<Object> valid(@Valid @RequestBody Form form) {
            // Reaching the body means validation passed; the result carries no data.
            return new ApiResult<>();
        }

        @PostMapping("/echo")
        public ApiResult<Object> echo(@RequestBody Map<String, Object> body) {
            ApiResult<Object> result = new ApiResult<>();
            // Returns only the "name" entry, or null data when the body has no such key.
            result.setData(body.get("name"));
            return result;
        }

        @GetMapping("/trace")
        public Map<String, String> trace() throws Exception {
            // Collects the trace ID as seen in four places: this thread's MDC, the header a Feign
            // call back to /test/headers receives, the Dubbo attachment, and MDC inside a task on
            // the application executor.
            Map<String, String> seen = new HashMap<>();
            seen.put("mdc", MDC.get("ystTraceId"));
            // The header map returned by /test/headers is read under the lowercase name
            // "ysttraceid".
            seen.put("feign", client.headers().get("ysttraceid"));
            seen.put("dubbo", contextEcho.attachments().get("ystTraceId"));
            // get blocks until the task finishes, so the value is filled in before the map is
            // returned. The task thread sees a trace ID only if MDC is carried into executor
            // tasks.
            seen.put("task", applicationTaskExecutor.submit(() -> MDC.get("ystTraceId")).get());
            return seen;
        }

        @GetMapping("/headers")
        public Map<String, String> headers(@RequestHeader Map<String, String> headers) {
            // Echoes every received header, so a caller can check what a Feign request actually
            // carried.
            return headers;
        }

        @PostMapping("/body")
        public String body(@RequestBody String body) {
            return body;
        }

        @GetMapping("/relay")
        public Map<String, String> relay() {
            // Calls /test/headers by Feign from inside a request, showing which headers an
            // outgoing call made during a request carries.
            return client.headers();
        }

        @GetMapping("/interceptors")
        public List<String> interceptors(@RequestAttribute("interceptors") List<String> seen) {
            // The list is the one the recording interceptors built for this request.
            return seen == null ? Collections.emptyList() : seen;
        }
    }

    /**
     * A logged-in user of tenant 100 with one role.
     */
    public static GeneralUserDetails user(Long id, String username) {
        // Builds the user details in memory only, with id and username taken from the caller. The
        // SysUserDTO is attached to the details as built here.
        SysUserDTO sysUser = new SysUserDTO();
        sysUser.setId(id);
        sysUser.setUsername(username);
        sysUser.setTenantId(100L);
        GeneralUserDetails user = new GeneralUserDetails();
        user.setUser(sysUser);
        user.setRoleCodes(List.of("ROLE_ADMIN"));
        return user;
    }
}
