/*
 * Hand-written resource id constants, grouped into nested classes named after Android resource
 * types. Every value here matches RWrapper and RWrapperPreprocess entry for entry, so an id
 * changed here alone leaves the three out of step. As static final ints they are compile-time
 * constants inlined into the classes that use them, so any class using a changed id must be
 * recompiled.
 */
package jp.co.calvotor.puyopuyo15th.dummy_main_package;

public class R_dummy {

/**
 * Wrapper class for resourse.
 * src側からresourceを参照する時は
 * R.java直参照ではなく、このクラス経由の参照に切り替える。
 */


	public static final class attr {
	}
	/**
	 * Four drawable ids, no two equal.
	 */
	public static final class drawable {
		public static final int ic_stat_gcm=0x7f020000;
		public static final int ic_stat_gcm_sugotoku=0x7f02001d;
		public static final int icon=0x7f020001;
		public static final int sugotoku_puyo_15_icon=0x7f020002;
	}
	public static final class layout {

		/**  Defines the layout for the UI. 
		 */
		public static final int main=0x7f030000;
	}
	/**
	 * Listed by name, not by value. The 18 ids run from 0x7f050000 to 0x7f050011 with each value
	 * used exactly once.
	 */
	public static final class string {
		public static final int already_registered=0x7f050002;
		public static final int app_name=0x7f050000;
		public static final int error_config=0x7f050001;
		public static final int gcm_deleted=0x7f050008;
		public static final int gcm_error=0x7f050006;
		public static final int gcm_message=0x7f050005;
		public static final int gcm_recoverable_error=0x7f050007;
		public static final int gcm_registered=0x7f050003;
		public static final int gcm_unregistered=0x7f050004;
		public static final int options_clear=0x7f050010;
		public static final int options_exit=0x7f050011;
		public static final int options_register=0x7f05000e;
		public static final int options_unregister=0x7f05000f;
		public static final int server_register_error=0x7f05000c;
		public static final int server_registered=0x7f05000a;
		public static final int server_registering=0x7f050009;
		public static final int server_unregister_error=0x7f05000d;
		public static final int server_unregistered=0x7f05000b;
	}
	/**
	 * Single id for the preferences resource.
	 */
	public static final class xml {

		/**  Resources file for preferences 
		 */
		public static final int setting=0x7f040000;
	}
}
