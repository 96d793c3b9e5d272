/*
 * Two outcome codes for a Result, each holding a fixed integer: SUCCESS is 1 and FAIL is 2.
 */
package obsatec;

/**
 * 
  * <p>Title: CodeStatus</p>  
  * <p>Description: error code. </p>  
  * <p>status:{'success','fail'}
 */
public enum CodeStatus {
     SUCCESS(1),
     FAIL(2);
	 private Integer statu;
	 CodeStatus(Integer status){
		statu = status;
	}
	 public Integer getStatus() {
		 return statu;
	 }
}
