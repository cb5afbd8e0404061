package org.teltabex.xut;

public final class R {
}
