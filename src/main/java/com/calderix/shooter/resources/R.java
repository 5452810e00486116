package com.calderix.shooter.resources;

/**
 * @Description: 资源引用
 */
public final class R
{

	private R()
	{

	}

	/**
	 * 字符串资源
	 */
	public static final class string
	{

		/**
		 * APP名称
		 */
		public static final int app_name = 0x7f0b0001;

		private string()
		{

		}
	}
}
