/*
 * Loads only the search index builder auto-configuration in an ApplicationContextRunner. The
 * search services are mocks, CubeCacheProperties is a plain bean, and app.name is set to
 * logshipper. It asserts that the context starts and that neither the indices manager service nor
 * its controller is registered. The mocks satisfy the dependencies, so these beans are absent
 * because of the configuration's conditions, not because startup failed.
 */
package com.brasanor.huieryun.starter.searchindexbuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.brasanor.cube.starter.cache.CubeCacheProperties;
import com.brasanor.huieryun.opensearch.api.IIndicesAdminService;
import com.brasanor.huieryun.opensearch.api.IOpenSearchService;
import com.brasanor.huieryun.opensearch.api.ISearchIndexService;
import com.brasanor.huieryun.searchindexbuilder.api.IIndicesManagerService;
import com.brasanor.huieryun.searchindexbuilder.controller.IndicesManagerController;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class SearchIndexBuilderAutoConfigurationTest {

	@Test
	void aLogShipperAppGetsNeitherTheManagerServiceNorItsController() {
		// hasNotFailed is checked first, so the missing beans cannot be explained by a startup
		// error.
		new ApplicationContextRunner()
				.withConfiguration(AutoConfigurations.of(SearchIndexBuilderAutoConfiguration.class))
				.withBean(IOpenSearchService.class, () -> mock(IOpenSearchService.class))
				.withBean(ISearchIndexService.class, () -> mock(ISearchIndexService.class))
				.withBean(IIndicesAdminService.class, () -> mock(IIndicesAdminService.class))
				.withBean(CubeCacheProperties.class)
				.withPropertyValues("app.name=logshipper")
				.run(context -> assertThat(context).hasNotFailed()
						.doesNotHaveBean(IIndicesManagerService.class)
						.doesNotHaveBean(IndicesManagerController.class));
	}
}
