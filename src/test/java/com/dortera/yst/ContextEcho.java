package com.dortera.yst;

import java.util.Map;

/**
 * A Dubbo service of the tests: it answers with the attachments its provider side sees.
 */
public interface ContextEcho {

    Map<String, String> attachments();
}
