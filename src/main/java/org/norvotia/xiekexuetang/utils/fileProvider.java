/*
 * Empty FileProvider subclass; all behaviour comes from androidx FileProvider.
 */
package org.norvotia.xiekexuetang.utils;

import androidx.core.content.FileProvider;

public class fileProvider extends FileProvider {
}
