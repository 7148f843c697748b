package com.telvimex.gj_bus.Bean;

/**
 * Route summary with its start and end station names.
 */
public class Route_Bean {
	private int routeId;
	private String routeName;
	private String startName;
	private String endName;

	/**
	 * Leaves routeId at 0 and all names null until the setters are called.
	 */
	public Route_Bean() {

	}

	public Route_Bean(int routeId, String routeName, String startName, String endName) {
		super();
		this.routeId = routeId;
		this.routeName = routeName;
		this.startName = startName;
		this.endName = endName;
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

}
