/*
 * Implements the data-access contract with plain JDBC against MySQL. Each method opens its own
 * connection from DriverManager, runs prepared statements, maps rows onto User, Plan or Record,
 * and closes result set, statement and connection in finally. An SQLException thrown while working
 * is turned into a FAIL code and message on the returned Result, but one thrown while closing
 * still propagates. Callers reach the object only through getSingleInstance, which puts it behind
 * a dynamic proxy whose handler is a TransactionHandler. Only planAdd groups its statements under
 * one explicit commit.
 */
package synovia;

import obsatec.CodeStatus;
import obsatec.Plan;
import obsatec.Record;
import obsatec.Result;
import obsatec.User;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqlOperationImpl implements SqlOperation {
	/**
	 * Connection settings come from the system properties db.url, db.user and db.password, falling
	 * back to built-in defaults; they are read once, when the class loads.
	 */
	private static final String URL = System.getProperty("db.url", "jdbc:mysql://203.0.113.10:3306/ObsaTec?useUnicode=true&characterEncoding=utf8");
	private static final String USERNAME = System.getProperty("db.user", "dbuser");
    private static final String PASSWORD = System.getProperty("db.password", "<DB_PASSWORD>");
    
	/**
	 * Holds the proxy, not the raw implementation, and is created on the first call to
	 * getSingleInstance.
	 */
	private static SqlOperation instance;

	static {
		// Registers the MySQL driver class before any connection is requested; if the class is
		// missing, the error is only printed, not rethrown.
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			System.out.println(e);
		}
	}

	/**
	 * Private, so the only way to get an instance is getSingleInstance.
	 */
	private SqlOperationImpl() {

	}

	/**
	 * synchronized makes the null check and the creation one step, so concurrent first calls build
	 * just one proxy. Each interface call on the result goes to the handler, which wraps a fresh
	 * SqlOperationImpl.
	 */
	public static synchronized SqlOperation getSingleInstance() {
		if (instance == null) {
			InvocationHandler handler = new TransactionHandler(new SqlOperationImpl());
			// The proxy implements only SqlOperation, so it can be cast to that interface but
			// never to SqlOperationImpl.
			instance = (SqlOperation) Proxy.newProxyInstance(Client.class.getClassLoader(),
					new  Class[] {
							SqlOperation.class
					}, handler);
		}
		return instance;
	}

	/**
	 * Finds the user by phone number and then compares passwords in Java. An unknown number and a
	 * wrong password each give FAIL with its own message; a match sets the User as data and leaves
	 * the code unchanged.
	 */
	@Override
	public Result<User> userLogin(String phoneNumber, String password) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Result<User> result = new Result<>();
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			stat = conn.prepareStatement("select * from d_user where phoneNumber = ?");
			stat.setString(1, phoneNumber);
			rs = stat.executeQuery();
			if (rs.next()) {
				User user = new User(rs.getString("userId"), rs.getString("phoneNumber"),rs.getString("nickname"),rs.getString("sex"),rs.getString("password"));
				// A null password throws NullPointerException here, which the SQLException handler
				// does not catch.
				if (password.equals(user.getPassword())) {
					result.setData(user);
				} else {
					result.setCode(CodeStatus.FAIL);
					result.setMessage("密码错误！");
				}
			} else {
				result.setCode(CodeStatus.FAIL);
				result.setMessage("该账号不存在！");
			}
			
		} catch (SQLException e) {
			// Any database error, not just empty input, ends up as this FAIL Result instead of
			// being thrown.
			result.setCode(CodeStatus.FAIL);
			result.setMessage("用户名密码不能为空");
		}finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
		
		return result;

	}
	
	/**
	 * Checks first, on the same connection, whether a row already has the phone number, and
	 * inserts only when the lookup found nothing. For example, registering an existing number sets
	 * FAIL and writes nothing. On success the Result carries no User.
	 */
	@Override
	public Result<User> userRegister(String nickname, String phoneNumber, String password) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Result<User> result = new Result<>();
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			stat = conn.prepareStatement("select * from d_user where phoneNumber = ?");
			stat.setString(1, phoneNumber);
			rs = stat.executeQuery();
			if (rs.next()) {
				result.setCode(CodeStatus.FAIL);
				result.setMessage("该账号已存在");
			} else {
				// try-with-resources closes the insert statement here, on its own; stat, the
				// lookup statement, is closed in finally.
				try (PreparedStatement insert = conn.prepareStatement("INSERT INTO d_user (nickname,phoneNumber,PASSWORD)VALUES(?,?,?)")) {
					insert.setString(1, nickname);
					insert.setString(2, phoneNumber);
					insert.setString(3, password);
					insert.executeUpdate();
				}
			}
		} catch (SQLException e) {
			result.setCode(CodeStatus.FAIL);
			result.setMessage("用户名密码不能为空");
		}finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
		return result;

	}
	
	/**
	 * Overwrites the password of every row with this phone number. The affected-row count decides
	 * the outcome: a number with no row gives 0 and so FAIL.
	 */
	@Override
	public Result<User> changePassword(String phoneNumber, String newPassword) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Result<User> result = new Result<>();
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			stat = conn.prepareStatement("UPDATE d_user SET PASSWORD = ? WHERE phoneNumber = ?");
			stat.setString(1, newPassword);
			stat.setString(2, phoneNumber);
			if (stat.executeUpdate() == 0) {
				result.setCode(CodeStatus.FAIL);
				result.setMessage("手机号不存在或者输入不合法");
			}
		} catch (SQLException e) {
			result.setCode(CodeStatus.FAIL);
			result.setMessage("手机号不存在或者输入不合法");
		}finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
		return result;

	}
	
	/**
	 * Collects every plan of the user. Data is set after finally in all cases, so a user without
	 * plans gets an empty list with the code unchanged, and a failure gives FAIL together with the
	 * plans read before the error.
	 */
	@Override
	public Result<List<Plan>> getPlans(Integer userId)throws SQLException{
        Connection conn = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        Result<List<Plan>> result = new Result<>();
        List<Plan> plans = new ArrayList<>();
        try{
            conn = DriverManager.getConnection(URL, USERNAME,PASSWORD);
            String sql = "select * from d_plan where userId = ?;";
            stat=conn.prepareStatement(sql);
            stat.setObject(1, userId);
            rs = stat.executeQuery();
            while(rs.next()){
            	
            	// choices is stored as one comma-joined string (built in planAdd) and split back
            	// into an array: "a,b,c" becomes three entries, while an empty column becomes one
            	// empty entry.
            	Plan plan = new Plan(rs.getInt("planId"),rs.getInt("userId"),rs.getInt("choiceCount"),
            			rs.getString("message"),rs.getString("choices").split(","),rs.getTimestamp("createdTime"),rs.getTimestamp("updateTime"));
            	plans.add(plan);
            }
        }catch(SQLException e){
            System.out.println(e);
			result.setCode(CodeStatus.FAIL);
			result.setMessage("用户不存在,查询失败");
        }finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
        result.setData(plans);
        return result;
	}
	
	/**
	 * Works like getPlans over d_record: every record row of the user is mapped into a list that
	 * is set as data even when the query fails.
	 */
	@Override
	public Result<List<Record>> userSearch(Integer userId) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Result<List<Record>> result = new Result<>();
		List<Record> record = new ArrayList<>();
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);

			String sql = "select * from d_record where userId = ?;";
			stat = conn.prepareStatement(sql);
			stat.setObject(1, userId);
			rs = stat.executeQuery();
			while (rs.next()) {
				Record newRecord = new Record(rs.getInt("recordId"), rs.getInt("userId"), rs.getString("decision"),
						rs.getTimestamp("createTime"));
				
				record.add(newRecord);
			}
		} catch (SQLException e) {
			System.out.println(e);
			result.setCode(CodeStatus.FAIL);
			result.setMessage("是你吗");
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
		result.setData(record);
		return result;

	}
	
	/**
	 * Deletes each id with one prepared statement, rebinding the parameter per id. No commit or
	 * rollback happens here, so under the connection's default auto-commit, ids handled before an
	 * error stay deleted. An id that matches nothing is not an error, because the update count is
	 * ignored.
	 */
	@Override
	public Result<Plan> deletePlans(List<String>planIds) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		Result<Plan> result = new Result<>();
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			String sql ="delete from d_plan where planId = ?;";
			stat = conn.prepareStatement(sql);
			for(String planId: planIds) {
				// Prints the statement text with the id spliced in; the statement actually run
				// still binds the id as a parameter.
				System.out.println("delete from d_plan where planId = " + planId + ";");
				stat.setString(1, planId);
				stat.executeUpdate();
			}
		} catch (SQLException e) {
			result.setCode(CodeStatus.FAIL);
			result.setMessage("删除失败,没有该项记录");
		}finally {
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
		return result;
	}
	
	/**
	 * Replaces a user's plans: deletes the owner's old rows, inserts every given plan, then
	 * commits. An empty list is rejected before any connection opens. Plans in the list that
	 * belong to other users are inserted under their own userId, but only the owner's old rows are
	 * removed.
	 */
	@Override
	public Result<Plan> planAdd(List<Plan> plans) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Result<Plan> result = new Result<>();
		if(plans.isEmpty()) {
			result.setCode(CodeStatus.FAIL);
			result.setMessage("添加失败");
			return result;
		}
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			// With auto-commit off, the delete and all inserts form one unit that commit or
			// rollback settles together.
			conn.setAutoCommit(false);
			// replace all plans of the user: the first plan's user is taken as the owner
			String sql = "delete from d_plan where userId = ?;";
			stat = conn.prepareStatement(sql);
			stat.setObject(1, plans.get(0).getUserId());
			stat.executeUpdate();
			// Closed before stat is reused, because finally only closes whichever statement stat
			// points to last.
			stat.close();
			sql = "INSERT INTO d_plan(userId,message,choiceCount,choices) values (?,?,?,?)";
			stat = conn.prepareStatement(sql);
			for(Plan plan : plans) {
				String chocies = "";
				String choicesText = "";
				int choiceCount = 0;
				// Joins the choices with commas and counts them: {"a","b"} builds "a,b," with
				// count 2.
				for(int i = 0; i < plan.getChoices().length; i++) {
					choicesText = choicesText + plan.getChoices()[i] + ",";
					choiceCount++;
				}
				// Drops the trailing comma, so "a,b," becomes "a,b"; an empty choices array gives
				// an empty string and count 0.
				chocies = choicesText.isEmpty() ? "" : choicesText.substring(0,choicesText.length() - 1);
				stat.setObject(1, plan.getUserId());
				stat.setString(2, plan.getmessage());
				stat.setInt(3, choiceCount);
				stat.setString(4, chocies);
				stat.executeUpdate();
			}
			conn.commit();
		} catch (SQLException e) {
			if (conn != null) {
				// Rolling back also undoes the delete, so a failed insert leaves the user's old
				// plans in place.
				conn.rollback();
			}
			result.setCode(CodeStatus.FAIL);
			result.setMessage("添加失败");	
		}finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
		return result;
	}

	/**
	 * Inserts one decision record with only its userId and decision text; recordId and createTime
	 * are not set by this statement. A null record is rejected before connecting.
	 */
	@Override
	public Result<Record> RecordAdd(Record record) throws SQLException {
		Connection conn = null;
		PreparedStatement stat = null;
		ResultSet rs = null;
		Result<Record> result = new Result<>();
		if(record == null) {
			result.setCode(CodeStatus.FAIL);
			result.setMessage("record记录为空");	
			return result;
		}
		try {
			conn = DriverManager.getConnection(URL, USERNAME, PASSWORD);
			stat = conn.prepareStatement("INSERT INTO d_record(userId,decision) VALUES(?,?)");
			stat.setObject(1, record.getUserId());
			stat.setString(2, record.getDecision());
			stat.executeUpdate();
		} catch (SQLException e) {
			result.setCode(CodeStatus.FAIL);
			result.setMessage("添加失败");	
		}finally {
			if (rs != null) {
				rs.close();
			}
			if (stat != null) {
				stat.close();
			}
			if (conn != null) {
				conn.close();
			}	
		}
		return result;
	}

	/**
	 * Manual check that changes the password of a fixed phone number through the proxy and ignores
	 * the returned Result.
	 */
	public static void main(String[] args) throws SQLException {
		SqlOperation operation = getSingleInstance();
		operation.changePassword("10000000000", "456");
	}
}
