/*
 * Event object that carries a single code string.
 */
package org.norvotia.xiekexuetang.event;

public class SendCodeEvent {
    public String code;

    public SendCodeEvent(String code) {
        this.code = code;
    }
}
