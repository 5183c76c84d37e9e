package com.ww.riritao.database;

/**
 * A province, city or district row. pid is the province id and cid the city id of the parent
 * rows (left unset for provinces).
 */
public class CityItem {
	private String id;
	private String name;
	private String pid;
	private String cid;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

}
