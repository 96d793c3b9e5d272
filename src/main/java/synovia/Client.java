/*
 * Fetches every decision record of user 1 through the proxied singleton and prints each one to
 * standard output.
 */
package synovia;

import obsatec.Record;
import obsatec.Result;

import java.sql.SQLException;
import java.util.List;

public class Client {
	public static void main(String[] args) throws SQLException {
		SqlOperation sqlOperation =  SqlOperationImpl.getSingleInstance();
		Result<List<Record>>result = sqlOperation.userSearch(1);
		for(Record r: result.getData()) {
			System.out.println(r);
		
		}
 
	}
}
