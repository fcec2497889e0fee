/*
 * Declares an empty class, with no members and no behavior of its own.
 */
package com.solderia.kds.view;

public class ItemTextView {
}
