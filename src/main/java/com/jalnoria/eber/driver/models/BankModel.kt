/*
 * Holds a bank account's name and account number as mutable strings.
 */
package com.jalnoria.eber.driver.models

data class BankModel(var name: String, var account_number: String)
