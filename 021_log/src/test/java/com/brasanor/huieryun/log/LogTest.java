/*
 * Boots a minimal Spring Boot web app with one controller and drives it through MockMvc, capturing
 * console output to check the logging module. Three things are checked: values of configured keys
 * are masked in log lines; each request logs under its own 32-hex requestId, which is cleared
 * afterwards; and a method marked with EnableOperateLog writes exactly one operation record. That
 * record is printed as JSON after an OPERATE prefix. ServiceContext attachments set on the test
 * thread supply its operator, operator id and tenant, and all keys are removed after each test.
 */
package com.brasanor.huieryun.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.log.converter.SensitiveDataConverter;
import com.brasanor.huieryun.log.operatelog.annotation.EnableOperateLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.Logger;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = LogTest.App.class)
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class LogTest {

	/** 操作日志行的脱敏转换规则（logback-test.xml 中的 %sensitiveMsg） */
	public static class KeysConverter extends SensitiveDataConverter {
		/**
		 * Names the keys whose values the base converter masks in operation log lines; here
		 * password is the only one.
		 */
		@Override
		protected List<String> getSensitiveDataKeys() {
			return Collections.singletonList("password");
		}
	}

	/**
	 * Test configuration: auto-configuration plus only the one imported controller.
	 */
	@SpringBootConfiguration
	@EnableAutoConfiguration
	@Import(AccountController.class)
	static class App {
	}

	@RestController
	static class AccountController {
		/**
		 * Logs through SLF4J, so each ping line carries the request id in brackets, which the
		 * request-id test reads back.
		 */
		static final Logger log = LoggerFactory.getLogger(AccountController.class);

		@GetMapping("/ping")
		public String ping() {
			log.info("ping");
			return "pong";
		}

		/**
		 * Each call should write one operation record; the body does nothing, so the record comes
		 * from the annotation alone.
		 */
		@EnableOperateLog(operateModel = "account", operateContent = "reset credential")
		@PostMapping("/accounts/password")
		public String changePassword(@RequestParam String user, @RequestParam String password) {
			return "ok";
		}

		/**
		 * The same kind of POST without the annotation, showing that unmarked calls write no
		 * record.
		 */
		@PostMapping("/accounts/name")
		public String rename(@RequestParam String user) {
			return "ok";
		}
	}

	@Autowired
	MockMvc mvc;

	@AfterEach
	void clearContext() {
		// Clears every ServiceContext key so attachments set in one test do not reach other tests
		// on this thread.
		ServiceContext.getContext().getKeys().keySet().forEach(ServiceContext.getContext()::remove);
	}

	@Test
	void masksConfiguredKeysInLogLines(CapturedOutput out) {
		// Example: the 11-digit mobile keeps its first 3 and last 4 digits with 4 stars between,
		// and the 9-character password keeps its first 3 and last 3 with 3 stars between.
		LoggerFactory.getLogger(LogTest.class).info("login mobile:\"13812345678\", password=secret123");

		assertTrue(out.getOut().contains("login mobile:\"138****5678\", password=sec***123"), out.getOut());
		assertFalse(out.getOut().contains("secret123"));
	}

	@Test
	void eachRequestLogsWithItsOwnRequestId(CapturedOutput out) throws Exception {
		mvc.perform(get("/ping")).andExpect(status().isOk());
		mvc.perform(get("/ping")).andExpect(status().isOk());

		// Captures the bracketed 32 lower-case hex id printed before the controller's logger name
		// on each ping line.
		Matcher m = Pattern.compile("\\[([0-9a-f]{32})\\] LogTest\\$AccountController : ping").matcher(out.getOut());
		List<String> ids = new ArrayList<>();
		while (m.find()) {
			ids.add(m.group(1));
		}
		// Two requests must give two different ids, and afterwards neither MDC nor ServiceContext
		// on the test thread may still hold a request id.
		assertEquals(2, ids.size(), out.getOut());
		assertNotEquals(ids.get(0), ids.get(1));
		assertNull(MDC.get(LogConstants.REQUEST_ID));
		assertNull(ServiceContext.getContext().getRequestId());
	}

	@Test
	void annotatedCallWritesOneOperationLogRecord(CapturedOutput out) throws Exception {
		// Set on the test thread before the requests; the record's operator, operatorId and
		// tenantId are expected to come from these.
		ServiceContext.getContext().setAttachment("yes.req.userCode", "tom");
		ServiceContext.getContext().setAttachment("yes.req.userId", "7");
		ServiceContext.getContext().setAttachment("yes.req.tenantId", "1");

		// Of the comma-separated forwarded-for list, only the first address is expected as
		// ipAddress.
		mvc.perform(post("/accounts/password").param("user", "tom").param("password", "secret123")
				.header("X-Forwarded-For", "203.0.113.7, 10.0.0.1")).andExpect(status().isOk());
		mvc.perform(post("/accounts/name").param("user", "tom")).andExpect(status().isOk());

		// Each line starting with OPERATE is one record; only the annotated call may have produced
		// one.
		List<String> records = out.getOut().lines().filter(l -> l.startsWith("OPERATE "))
				.map(l -> l.substring("OPERATE ".length())).collect(Collectors.toList());
		assertEquals(1, records.size(), out.getOut());
		JSONObject record = JSON.parseObject(records.get(0)).getJSONObject("operateLog");
		assertEquals("account", record.getString("operateModel"));
		assertEquals("reset credential", record.getString("operateContent"));
		assertEquals("/accounts/password", record.getString("url"));
		assertEquals("203.0.113.7", record.getString("ipAddress"));
		assertEquals("tom", record.getString("operator"));
		// operatorId and tenantId come back as numbers, although the attachments were set as
		// strings.
		assertEquals(7L, record.getLongValue("operatorId"));
		assertEquals(1L, record.getLongValue("tenantId"));
		// operateParameter holds the request parameters as a JSON string; the password key must be
		// present, yet its raw value must appear nowhere in the output.
		JSONObject parameters = JSON.parseObject(record.getString("operateParameter"));
		assertEquals("tom", parameters.getString("user"));
		assertTrue(parameters.containsKey("password"));
		assertFalse(out.getOut().contains("secret123"));
	}
}
