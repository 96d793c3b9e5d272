/*
 * Data-access contract for users, plans and decision records. Every method answers with a Result
 * that carries data or a FAIL code and message, and may still throw SQLException.
 */
package synovia;

import obsatec.Plan;
import obsatec.Record;
import obsatec.Result;
import obsatec.User;

import java.sql.SQLException;
import java.util.List;

public interface SqlOperation {

	Result<User> userLogin(String phoneNumber, String password) throws SQLException;
	
	Result<User> userRegister(String nickname, String phoneNumber, String password) throws SQLException;
	
	Result<User> changePassword(String phoneNumber, String confirmPassowrd) throws SQLException;
	
	Result<List<Record>> userSearch(Integer userId) throws SQLException ;
	
	Result<Record> RecordAdd(Record record) throws SQLException;
	
	/**
	 * Takes a whole list of plans but answers with a single-Plan Result.
	 */
	Result<Plan> planAdd(List<Plan> plans)throws SQLException;
	
	Result<Plan> deletePlans(List<String> Id) throws SQLException;
	
	Result<List<Plan>> getPlans(Integer userId)throws SQLException;
}
