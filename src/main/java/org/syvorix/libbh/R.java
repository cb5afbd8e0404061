package org.syvorix.libbh;

public final class R {
}
