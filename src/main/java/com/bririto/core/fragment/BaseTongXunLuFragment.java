/*
 * Declares an empty subclass of BaseFragment with no members of its own.
 */
package com.bririto.core.fragment;

public class BaseTongXunLuFragment  extends BaseFragment{
}
