/*
 * Tests that the scheduler factory builds a Quartz-backed service which registers cron jobs from
 * job registry objects, both in memory and in a JDBC job store on a local MySQL-compatible
 * database. It also checks that a bad cron expression or an unknown scheduler type is refused.
 * Quartz creates RamJob and DbJob through their no-argument constructors, so the jobs report back
 * through static latches and a static context that each test resets before building the service.
 * Every namespace starts with qtest, so the cleanup after each test stops only these schedulers.
 */
package com.brasanor.huieryun.scheduler.provider.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brasanor.huieryun.scheduler.api.ISchedulerService;
import com.brasanor.huieryun.scheduler.api.JobContext;
import com.brasanor.huieryun.scheduler.api.SchedulerServiceFactory;
import com.brasanor.huieryun.scheduler.vo.JobRegistryVo;
import com.brasanor.huieryun.scheduler.vo.SchedulerRegistryVo;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.quartz.impl.SchedulerRepository;

class QuartzSchedulerServiceTest {

	static final String DB_URL = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";

	/**
	 * These fields are volatile because the test thread sets them while Quartz worker threads read
	 * them and count the latches down.
	 */
	static volatile CountDownLatch ramFired;
	static volatile JobContext ramContext;
	static volatile CountDownLatch dbFired;

	public static class RamJob extends QuartzSimpleJob {
		public RamJob() {
			// Sets the callback inherited from QuartzSimpleJob; it keeps the latest context and
			// counts the latch down once per firing.
			simpleJob = context -> {
				ramContext = context;
				ramFired.countDown();
			};
		}
	}

	public static class DbJob extends QuartzSimpleJob {
		public DbJob() {
			simpleJob = context -> dbFired.countDown();
		}
	}

	@AfterEach
	void shutdown() throws Exception {
		for (Scheduler scheduler : SchedulerRepository.getInstance().lookupAll()) {
			// Quartz keeps schedulers in a process-wide repository, so a scheduler left running
			// would keep firing into the next test's latches.
			if (scheduler.getSchedulerName().startsWith("qtest")) {
				if (scheduler.getMetaData().isJobStoreSupportsPersistence()) {
					// The JDBC store keeps jobs and triggers in the database across runs; clearing
					// it stops a later run from finding the old trigger.
					scheduler.clear();
				}
				// Passing true waits for running jobs to finish.
				scheduler.shutdown(true);
			}
		}
	}

	@Test
	void simpleJobFiresInRamMode() throws Exception {
		// The cron expression fires every second, so two firings fit well within the five second
		// wait.
		ramFired = new CountDownLatch(2);
		JobRegistryVo job = job(RamJob.class, "0/1 * * * * ?", "1");
		job.setJobName("ramCountJob");
		job.setJobDataMap(Collections.singletonMap("tenant", "t1"));

		ISchedulerService service = SchedulerServiceFactory.createSchedulerService(scheduler("qtestram"),
				Collections.singletonList(job));

		assertInstanceOf(QuartzSchedulerService.class, service);
		assertTrue(ramFired.await(5, TimeUnit.SECONDS), "the RAM job did not fire twice");
		assertEquals("ramCountJob", ramContext.getJobName());
		assertEquals("t1", ramContext.getJobDataMap().get("tenant"));
		// No sharding was configured, so the context must report one shard in total.
		assertEquals(1, ramContext.getShardingTotalCount());
	}

	@Test
	void simpleJobIsStoredInMariaDbAndFires() throws Exception {
		createQuartzTables();
		dbFired = new CountDownLatch(1);
		SchedulerRegistryVo vo = scheduler("qtestdb");
		// Setting a database URL makes the service use the persistent store that the query below
		// inspects.
		vo.setDbUrl(DB_URL);
		vo.setDbPassword("");

		SchedulerServiceFactory.createSchedulerService(vo, Collections.singletonList(job(DbJob.class, "0/1 * * * * ?", "0")));

		// The query expects the scheduler name to be the namespace plus Scheduler and the trigger
		// group to be the namespace. The trigger name is expected to come from the job class name
		// with Job replaced by Trigger, so DbJob becomes QuartzSchedulerServiceTest$DbTrigger.
		try (Connection c = DriverManager.getConnection(DB_URL, "root", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT t.TRIGGER_NAME, c.CRON_EXPRESSION FROM QRTZ_TRIGGERS t JOIN QRTZ_CRON_TRIGGERS c"
						+ " ON t.SCHED_NAME = c.SCHED_NAME AND t.TRIGGER_NAME = c.TRIGGER_NAME AND t.TRIGGER_GROUP = c.TRIGGER_GROUP"
						+ " WHERE t.SCHED_NAME = 'qtestdbScheduler' AND t.TRIGGER_GROUP = 'qtestdb'")) {
			assertTrue(rs.next(), "no trigger stored in MariaDB");
			assertEquals("QuartzSchedulerServiceTest$DbTrigger", rs.getString(1));
			assertEquals("0/1 * * * * ?", rs.getString(2));
		}
		assertTrue(dbFired.await(5, TimeUnit.SECONDS), "the DB job did not fire");
	}

	@Test
	void badConfigurationIsRefused() {
		List<JobRegistryVo> badCron = Collections.singletonList(job(RamJob.class, "every second", "1"));
		RuntimeException e = assertThrows(RuntimeException.class,
				() -> SchedulerServiceFactory.createSchedulerService(scheduler("qtestbad"), badCron));
		// The error message must quote the rejected expression.
		assertTrue(e.getMessage().contains("'every second' is invalid"), e.getMessage());

		SchedulerRegistryVo unknown = scheduler("qtestunknown");
		unknown.setSchedulerType("cron4j");
		assertThrows(IllegalArgumentException.class,
				() -> SchedulerServiceFactory.createSchedulerService(unknown, Collections.emptyList()));
	}

	private static SchedulerRegistryVo scheduler(String namespace) {
		SchedulerRegistryVo vo = new SchedulerRegistryVo();
		vo.setSchedulerType("quartz");
		vo.setNamespace(namespace);
		vo.setThreadCount(2);
		return vo;
	}

	private static JobRegistryVo job(Class<?> jobClass, String cron, String jobType) {
		JobRegistryVo job = new JobRegistryVo();
		job.setJobClass(jobClass.getName());
		job.setCronExpression(cron);
		job.setJobType(jobType);
		return job;
	}

	/** 表不存在时，用 quartz jar 自带的 MySQL InnoDB 脚本建表 */
	private static void createQuartzTables() throws Exception {
		try (Connection c = DriverManager.getConnection(DB_URL, "root", ""); Statement st = c.createStatement()) {
			// QRTZ_LOCKS serves as the marker that the schema exists, so the script runs at most
			// once per database.
			if (c.getMetaData().getTables(null, null, "QRTZ_LOCKS", null).next()) {
				return;
			}
			String script;
			try (InputStream in = Scheduler.class.getResourceAsStream("/org/quartz/impl/jdbcjobstore/tables_mysql_innodb.sql");
					Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
				// Removes lines that begin with #, so comment text cannot end up inside a
				// statement.
				script = s.next().replaceAll("(?m)^#.*$", "");
			}
			// Each ; ends one statement; fragments that are blank after trimming, such as the text
			// after the last semicolon, are skipped.
			for (String sql : script.split(";")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
	}
}
