package org.dorravio;

public final class R {
}
