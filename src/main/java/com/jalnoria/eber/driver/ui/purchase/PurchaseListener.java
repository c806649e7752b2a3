/*
 * Declares an empty interface with no methods to implement.
 */
package com.jalnoria.eber.driver.ui.purchase;

public interface PurchaseListener {}
