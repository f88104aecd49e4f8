// Stand-in for the Vungle SDK (com.vungle.publisher.Orientation).
package com.vungle.publisher;

public enum Orientation {
	autoRotate
}
