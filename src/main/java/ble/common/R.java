package ble.common;

/**
 * 插件资源声明
 * */
public final class R
{
	private R() {}
}
