/*
 * Runs the singleton SqlOperation against a live database named by the db.url system property,
 * covering login, records, plans and exception pass-through. All tests share that database, so
 * each keeps to its own user id or phone number. Failures are checked by FAIL status plus the
 * exact message.
 */
package synovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import obsatec.CodeStatus;
import obsatec.Plan;
import obsatec.Record;
import obsatec.Result;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SqlOperationTest {
	private final SqlOperation operation = SqlOperationImpl.getSingleInstance();
	/**
	 * For example, a remainder of 123456789 gives 13123456789: an 11-digit number starting with 13
	 * that changes per run, so registration is not a duplicate.
	 */
	private final String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);

	private static void assertFail(Result<?> result, String message) {
		assertEquals(CodeStatus.FAIL, result.getCode());
		assertEquals(message, result.getMessage());
	}

	@Test
	public void clientPrintsUserOnesRecords() throws Exception {
		// Client.main is expected to print this record of user 1 through Record.toString.
		operation.RecordAdd(new Record(0, 1, "去跑步", null));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 so the Chinese text survives; finally restores the real
		// stream even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Client.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("decision=去跑步"));
	}

	@Test
	public void mainChangesPasswordForNextLogin() throws Exception {
		// The phone is fixed, so on later runs this registration fails as a duplicate and its
		// result is not asserted; main is expected to change the password from 123 to 456.
		operation.userRegister("main", "10000000000", "123");
		SqlOperationImpl.main(new String[0]);
		assertEquals(CodeStatus.SUCCESS, operation.userLogin("10000000000", "456").getCode());
		assertFail(operation.userLogin("10000000000", "123"), "密码错误！");
	}

	@Test
	public void registerThenLogin() throws Exception {
		assertEquals(CodeStatus.SUCCESS, operation.userRegister("小明", phone, "pw").getCode());
		assertEquals("pw", operation.userLogin(phone, "pw").getData().getPassword());
		assertFail(operation.userRegister("小明", phone, "pw"), "该账号已存在");
		// The null password is paired with a fresh phone so the duplicate rule cannot mask it.
		assertFail(operation.userRegister("小明", phone + "1", null), "用户名密码不能为空");
		assertFail(operation.userLogin(phone + "2", "pw"), "该账号不存在！");
	}

	@Test
	public void recordAddThenSearch() throws Exception {
		assertEquals(CodeStatus.SUCCESS, operation.RecordAdd(new Record(0, 7, "吃面", null)).getCode());
		List<Record> records = operation.userSearch(7).getData();
		Record last = records.get(records.size() - 1);
		assertEquals("吃面", last.getDecision());
		// createTime went in as null, so text starting with 2 shows that a time was set when
		// saving.
		assertTrue(last.toString().contains("createTime=2"));
		assertFail(operation.RecordAdd(null), "record记录为空");
	}

	@Test
	public void planAddReplacesGetAndDelete() throws Exception {
		// The next batch for user 9 replaces this one, so getPlans returns just those two, in the
		// order given.
		operation.planAdd(Collections.singletonList(new Plan(0, 9, 0, "旧", new String[] { "x" }, null, null)));
		operation.planAdd(Arrays.asList(new Plan(0, 9, 0, "午饭", new String[] { "面", "饭" }, null, null),
				new Plan(0, 9, 0, "晚饭", new String[] { "粥" }, null, null)));
		List<Plan> plans = operation.getPlans(9).getData();
		assertEquals(2, plans.size());
		assertEquals("午饭", plans.get(0).getmessage());
		assertArrayEquals(new String[] { "面", "饭" }, plans.get(0).getChoices());
		// Plans expose no id, so the smallest planId is read directly; deleting it leaves only 晚饭.
		try (Connection conn = DriverManager.getConnection(System.getProperty("db.url"), "root", "");
				ResultSet rs = conn.createStatement().executeQuery("select min(planId) from d_plan where userId = 9")) {
			rs.next();
			operation.deletePlans(Collections.singletonList(rs.getString(1)));
		}
		assertEquals(1, operation.getPlans(9).getData().size());
		char[] tooLong = new char[300];
		Arrays.fill(tooLong, 'a');
		// The 300-character message fails the whole batch: 晚饭 staying first shows that 早饭 was not
		// kept and the old plans were not dropped.
		assertFail(operation.planAdd(Arrays.asList(new Plan(0, 9, 0, "早饭", new String[] { "蛋" }, null, null),
				new Plan(0, 9, 0, new String(tooLong), new String[] { "y" }, null, null))), "添加失败");
		assertEquals("晚饭", operation.getPlans(9).getData().get(0).getmessage());
		// An empty list fails, while a plan with zero choices succeeds.
		assertFail(operation.planAdd(Collections.emptyList()), "添加失败");
		assertEquals(CodeStatus.SUCCESS, operation.planAdd(Collections.singletonList(new Plan(0, 9, 0, "空", new String[0], null, null))).getCode());
	}

	/**
	 * Expects the NullPointerException itself, not a reflective wrapper.
	 */
	@Test(expected = NullPointerException.class)
	public void proxyPassesThrownExceptionAsItself() throws Exception {
		operation.deletePlans(null);
	}
}
