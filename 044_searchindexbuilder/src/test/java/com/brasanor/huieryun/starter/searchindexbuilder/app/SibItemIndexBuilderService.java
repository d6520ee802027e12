package com.brasanor.huieryun.starter.searchindexbuilder.app;

import com.brasanor.huieryun.searchindexbuilder.impl.AbstractIndexBuilderService;

import org.springframework.stereotype.Service;

@Service
public class SibItemIndexBuilderService extends AbstractIndexBuilderService<Long, SibItemDto> {
}
