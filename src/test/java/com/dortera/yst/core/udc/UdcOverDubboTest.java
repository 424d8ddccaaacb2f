/*
 * Tests three things: translating @SysCode fields into names, the UdcService queries, and the user
 * and trace context that a Dubbo call carries to the provider. The code rows are written once,
 * before all tests, into sys_udc. Item is the sample object whose annotated fields get their
 * matching Name field filled. The Dubbo tests call a ContextEcho provider that returns the
 * attachments it received, after the security context and MDC have been set or left empty; both
 * are cleared after each test.
 */
package com.dortera.yst.core.udc;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.ContextEcho;
import com.dortera.yst.TestApp;
import com.dortera.yst.common.annotation.SysCode;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.system.service.SysUdcProxyService;
import com.dortera.yst.system.vo.SysUdcComboVO;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.dubbo.config.annotation.DubboReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

@SpringBootTest(classes = TestApp.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class UdcOverDubboTest {

    @Data
    public static class Item {
        @SysCode(sys = "yst", mod = "status")
        private String status;
        private String statusName;
        @SysCode(sys = "yst", mod = "level")
        private String level;
        private String levelName;
        private List<Item> children;
        @SysCode(sys = "yst", mod = "nested")
        private Item parent;
    }

    @Autowired
    private SysUdcProxyService sysUdcProxyService;

    @Autowired
    private UdcService udcService;

    @DubboReference(check = false)
    private ContextEcho contextEcho;

    @BeforeAll
    static void rows(@Autowired JdbcTemplate jdbcTemplate) {
        jdbcTemplate.update("delete from sys_udc");
        // The last column is the parent value, so H1 sits under H. The crm row shares code status
        // and value A with a yst row, to check that domains stay separate.
        for (Object[] row : new Object[][]{{"yst", "status", "A", "Active", null}, {"yst", "status", "C", "Closed", null},
                {"yst", "level", "H", "High", null}, {"yst", "level", "H1", "Higher", "H"}, {"crm", "status", "A", "Open", null}}) {
            jdbcTemplate.update("insert into sys_udc (domain_code, udc_code, udc_val, val_desc, parent_udc_val) values (?, ?, ?, ?, ?)", row);
        }
    }

    @AfterEach
    void logout() {
        // Tests put an authentication and a trace id on the thread, and clearing them keeps the
        // anonymous test from seeing them.
        SecurityContextHolder.clearContext();
        MDC.clear();
    }

    @Test
    void translateFillsNamesOfListsPagesOptionalsAndNestedObjects() {
        // Between them these objects cover a list, a child list, an annotated parent, an Optional
        // and a page. Level X has no row, and H1 has a parent.
        Item child = item("C", "H");
        Item parent = item("A", "X");
        Item withParent = item("A", "H1");
        withParent.setParent(parent);
        Item withChildren = item("C", null);
        withChildren.setChildren(List.of(child));
        PagingVO<Item> page = new PagingVO<>();
        page.setRecords(List.of(item("C", null)));

        sysUdcProxyService.translate(List.of(withParent, withChildren));
        Object translated = sysUdcProxyService.translate(Optional.of(item("A", "H")));
        sysUdcProxyService.translate(page);

        assertThat(withParent.getStatusName()).isEqualTo("Active");
        assertThat(withParent.getLevelName()).isEqualTo("Higher");
        assertThat(parent.getStatusName()).isEqualTo("Active");
        // X has no row under yst/level, so the name is set to the fixed not-found text rather than
        // left null.
        assertThat(parent.getLevelName()).isEqualTo("VAL未找到");
        // A null code leaves its name null.
        assertThat(withChildren.getLevelName()).isNull();
        assertThat(child.getStatusName()).isEqualTo("Closed");
        assertThat(child.getLevelName()).isEqualTo("High");
        // The Optional that was passed in comes back with its content translated.
        assertThat(((Optional<Item>) translated).get().getStatusName()).isEqualTo("Active");
        assertThat(page.getRecords().get(0).getStatusName()).isEqualTo("Closed");
    }

    @Test
    void udcServiceAnswersFromTheRows() {
        // Only yst rows are returned; the crm row with the same code is left out.
        assertThat(udcService.getCodeMap("yst", "status")).isEqualTo(Map.of("A", "Active", "C", "Closed"));
        assertThat(vals(udcService.listCodeCombos("yst", "level"))).containsExactly("H", "H1");
        // Matching on the description text "High" hits both High and Higher.
        assertThat(vals(udcService.listCodeCombosValLike("yst", "level", "High"))).containsExactly("H", "H1");
        assertThat(vals(udcService.listCodeLike("yst", "level", "1"))).containsExactly("H1");
        // The sub-codes of H are the rows whose parent is H, which here is only H1.
        assertThat(vals(udcService.listSubCodeLike("yst", "level", "H"))).containsExactly("H1");
        // Keys join domain, code and value with colons, and all five rows are present.
        assertThat(udcService.getCodeMapAll()).containsEntry("crm:status:A", "Open").hasSize(5);
        // Value A exists in both domains, and the results are expected in crm, yst order.
        assertThat(udcService.findByUdcValues(List.of("A"))).extracting(SysUdcComboVO::getDomainCode).containsExactly("crm", "yst");
    }

    @Test
    void providerSeesCallerUserTokenAndTraceId() {
        // The credentials string is expected to travel as the auth token, and the user id as text.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(TestApp.user(7L, "alice"), "token-7", List.of()));
        MDC.put("ystTraceId", "dubbo-trace");

        Map<String, String> seen = contextEcho.attachments();

        assertThat(seen).containsEntry("current_user_id", "7").containsEntry("current_auth_token", "token-7")
                .containsEntry("ystTraceId", "dubbo-trace");
    }

    @Test
    void anonymousCallCarriesNoUser() {
        // With no authentication and no MDC entry, none of the three attachment keys are sent.
        assertThat(contextEcho.attachments()).doesNotContainKeys("current_user_id", "current_auth_token", "ystTraceId");
    }

    private static Item item(String status, String level) {
        Item item = new Item();
        item.setStatus(status);
        item.setLevel(level);
        return item;
    }

    private static List<String> vals(List<SysUdcComboVO> combos) {
        return combos.stream().map(SysUdcComboVO::getUdcVal).collect(Collectors.toList());
    }
}
