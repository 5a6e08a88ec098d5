package com.gardatra.egou.listener.tabHost;

/**
 *@description:滑动监听器
 *
 */
public abstract class LiuTengListener {
	/*
	 * 流转
	 */
	public abstract void liuTeng();
}
