package in.renroto.scorekeeper.interfaces;

import in.renroto.scorekeeper.RenrotoDataSource;

/**
 * Any class needing to access database can do so via retrieving dataSource
 * 
 *
 */
public interface DataSourceProvider {
	
	/**
	 * Callers obtain the RenrotoDataSource from the implementer rather than building one from a
	 * Context.
	 */
	public RenrotoDataSource getDataSource();
}
