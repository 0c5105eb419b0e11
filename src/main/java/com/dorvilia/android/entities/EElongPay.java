/*
 * Declares a type with no fields or methods; it carries no data of its own.
 */
package com.dorvilia.android.entities;

public class EElongPay {
}
