/*
 * Gives a string template extended sorted-set and list operation objects, built once from this
 * template so they use its serializers and connection, plus a method that closes a connection.
 */
package org.springframework.data.redis.core;

import org.springframework.data.redis.connection.RedisConnectionFactory;

public class CustomStringRedisTemplate extends StringRedisTemplate{
     /** 增强有序集合操作方法 */
     private final CustomZSetOperations<String, String> customZSetOps = new CustomZSetOperationsImpl<>(this);

     /** 增强队列操作方法 */
     private final CustomListOperations<String, String> customListOps = new CustomListOperationsImpl<>(this);

     public CustomZSetOperations<String, String> customZSetOps(){
          return customZSetOps;
     }

     public CustomListOperations<String, String> customListOps(){
          return customListOps;
     }

     public CustomStringRedisTemplate(RedisConnectionFactory connectionFactory) {
          super(connectionFactory);
     }

     /**
      * 关闭连接池
      */
     public void closeConnectionPool(){
          // The connection handed to the callback is closed and null returned; the true flag
          // exposes the native connection.
          execute((RedisCallback)redisConnection ->{
               redisConnection.close();
               return null;
          }, true);
     }

}
