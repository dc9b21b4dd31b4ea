package com.caldario.mobilelib.utils;

/**
 * The action-table base under its short name: the same as ActionUrlResolver.
 */
public class k extends ActionUrlResolver {
}
