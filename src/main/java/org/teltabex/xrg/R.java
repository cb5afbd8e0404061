package org.teltabex.xrg;

public final class R {
}
