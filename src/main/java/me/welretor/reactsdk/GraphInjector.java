/*
 * Contract for injecting dependencies into an object from an exposed Dagger ObjectGraph.
 */
package me.welretor.reactsdk;

import dagger.ObjectGraph;

public interface GraphInjector {
	void inject(Object object);

	ObjectGraph getObjectGraph();
}
