package com.oblavel.codebeamer.helper.request;

import static io.gatling.javaapi.core.CoreDsl.exec;

import com.oblavel.codebeamer.loader.DataLoader;

import io.gatling.javaapi.core.ChainBuilder;

import java.util.List;

/**
 * A step: the data loaders that it needs, and its Gatling chain.
 */
public class LoadAndExecute {

	private final List<Class<? extends DataLoader>> dataLoadingClasses;
	private final ChainBuilder chainBuilder;

	@SafeVarargs
	public LoadAndExecute(ChainBuilder chainBuilder, Class<? extends DataLoader>... dataLoadingClasses) {
		this.chainBuilder = chainBuilder;
		this.dataLoadingClasses = List.of(dataLoadingClasses);
	}

	public List<Class<? extends DataLoader>> getDataLoadingClasses() {
		return dataLoadingClasses;
	}

	/**
	 * The loaders' data is copied into the session first, from the loader instances that the scenario put there
	 * under their simple class names.
	 */
	public ChainBuilder getChainBuilder() {
		ChainBuilder chain = exec(session -> session);
		for (Class<? extends DataLoader> clazz : dataLoadingClasses) {
			chain = chain.exec(session -> session.<DataLoader>get(clazz.getSimpleName()).setSessionData(session));
		}
		return chain.exec(chainBuilder);
	}

}
