// Stand-in for Permission of the com.tbruyelle.rxpermissions2 library, which no registry here
// serves. Written from the app's calls: the answer for one or more permissions.
package com.tbruyelle.rxpermissions2;

public class Permission {
	public final String name;
	public final boolean granted;
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}
}
