/*
 * Plain data holder for one check's number, table, dtorder, dest, recid and transnum.
 */
package com.solderia.kds;

public class kds_check {

	public String checkno;   
    public int tableno;      
    public String table;     
    public String dtorder;   
	public int dest;         
	public int recid  ;
	public int transnum ;   
	
	public kds_check(){}
}
