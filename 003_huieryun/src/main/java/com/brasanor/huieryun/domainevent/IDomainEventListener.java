package com.brasanor.huieryun.domainevent;

/**
 * 领域事件订阅者，T为领域事件（标注@DomainEvent的DTO）
 */
public interface IDomainEventListener<T> {

}
