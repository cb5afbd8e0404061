package org.zenlatec.analytics.event;

public final class R {
}
