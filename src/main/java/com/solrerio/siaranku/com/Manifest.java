package com.solrerio.siaranku.com;

public final class Manifest {
	public static final class permission {
		/**
		 * The name embeds the package name, so renaming the package changes this permission
		 * string.
		 */
		public static final String C2D_MESSAGE="com.solrerio.siaranku.com.permission.C2D_MESSAGE";
	}
}
