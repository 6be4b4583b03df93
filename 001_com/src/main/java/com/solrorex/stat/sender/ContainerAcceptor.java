/*
 * Single entry point for handing over a container to send.
 */
package com.solrorex.stat.sender;

import com.solrorex.stat.container.StatContainer;

public interface ContainerAcceptor {

	void accept(StatContainer<?> container);
}
