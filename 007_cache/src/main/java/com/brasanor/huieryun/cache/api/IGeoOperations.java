package com.brasanor.huieryun.cache.api;

import com.brasanor.huieryun.cache.api.model.GeoCoordinate;
import com.brasanor.huieryun.cache.api.model.GeoRadiusParam;
import com.brasanor.huieryun.cache.api.model.GeoRadiusResponse;
import com.brasanor.huieryun.cache.api.model.GeoUnit;

import java.util.List;
import java.util.Map;

/**
 * 地理位置操作
 */
public interface IGeoOperations extends IBaseOperations{

    /**
     * geo add
     * Multiple entries are added to the same key in a single call.
     * Complexity: O(log(N)) for each item added, where N is the number of elements in the sorted set.
     * @param key 缓存的key
     * @param longitude 经度
     * @param latitude 纬度
     * @param member 地址位置
     * @return Long 成功添加的新元素的数量
     */
    default Long geoadd(final String key, final double longitude, final double latitude, final String member){
        // Every default-group overload in this interface delegates to its group variant using
        // getDefaultGroup(). Implementers only supply the group forms.
        return geoadd(getDefaultGroup(),key, longitude, latitude, member);
    }
    /**
     * Longitude comes before latitude, the same order as the Redis GEOADD command.
     */
    Long geoadd(final String group, final String key, final double longitude, final double latitude, final String member);


    /**
     * geo add
     * Multiple entries are added to the same key in a single call.
     * Complexity: O(log(N)) for each item added, where N is the number of elements in the sorted set.
     * @param key 缓存的key
     * @param memberCoordinateMap 位置和地址的map
     * @return Long 成功添加的新元素的数量
     */
    default Long geoadd(final String key, final Map<String, GeoCoordinate> memberCoordinateMap){
        return geoadd(getDefaultGroup(),key, memberCoordinateMap);
    }
    /**
     * Map keys are member names and values are their coordinates. One call adds all of them under
     * the same key.
     */
    Long geoadd(final String group, final String key, final Map<String, GeoCoordinate> memberCoordinateMap);


    /**
     * geo dist
     * O(log(N)) with N being the number of elements in the sorted set.
     * @param key 缓存的key
     * @param member1  位置1
     * @param member2 位置2
     * @return Double 两个位置之间的距离
     */
    default Double geodist(final String key, final String member1, final String member2){
        return geodist(getDefaultGroup(),key, member1, member2);
    }
    /**
     * This form passes no unit, so the unit used is whatever the implementation defaults to.
     */
    Double geodist(final String group, final String key, final String member1, final String member2);


    /**
     * geo dist
     * O(log(N)) with N being the number of elements in the sorted set.
     * @param key 缓存的key
     * @param member1  位置1
     * @param member2 位置2
     * @param unit  GeoUnit m：米 km：千米 mi：英里 ft：英尺
     * @return Double 两个位置之间的距离,以单位显示
     */
    default Double geodist(final String key, final String member1, final String member2, final GeoUnit unit){
        return geodist(getDefaultGroup(), key, member1, member2, unit);
    }
    Double geodist(final String group, final String key, final String member1, final String member2, final GeoUnit unit);


    /**
     * geo hash
     * O(log(N)) for each position element requested.
     * @param key 缓存的key
     * @param members 地址的位置
     * @return list
     */
    default List<String> geohash(final String key, String[] members){
        return geohash(getDefaultGroup(),key, members);
    }
    /**
     * In Redis GEOHASH, results follow the order of members, with a null entry for each member
     * that is not present.
     */
    List<String> geohash(final String group, final String key, String[] members);


    /**
     * geo pos
     * O(1) for each element requested.
     * @param key 缓存的key
     * @param members 地址位置
     * @return list<GeoCoordinate>
     */
    default List<GeoCoordinate> geopos(final String key, String[] members){
        return geopos(getDefaultGroup(),key, members);
    }
    /**
     * In Redis GEOPOS, positions follow the order of members, with a null entry for each unknown
     * member.
     */
    List<GeoCoordinate> geopos(final String group, final String key, String[] members);


    /**
     * geo radius
     * O(log(N)+M) with N being the number of elements in the sorted set and M the number of elements in the result of the operation.
     * @param key 缓存的key
     * @param longitude 经度
     * @param latitude 纬度
     * @param radius 范围
     * @param unit GeoUnit m：米 km：千米 mi：英里 ft：英尺
     * @return list
     */
    default List<GeoRadiusResponse> georadius(final String key, final double longitude, final double latitude, final double radius, final GeoUnit unit){
        // This passes no GeoRadiusParam. The overload that takes a param has no default-group
        // form, so callers must pass a group there.
        return georadius(getDefaultGroup(),key,longitude,latitude,radius,unit);
    }

    List<GeoRadiusResponse> georadius(final String group, final String key, final double longitude, final double latitude, final double radius, final GeoUnit unit);

    /**
     * geo radius
     * O(log(N)+M) with N being the number of elements in the sorted set and M the number of elements in the result of the operation.
     * @param key 缓存的key
     * @param longitude 经度
     * @param latitude 纬度
     * @param radius 范围
     * @param unit GeoUnit m：米 km：千米 mi：英里 ft：英尺
     * @param param 参数
     * @return list
     */
    List<GeoRadiusResponse> georadius(final String group, final String key, final double longitude, final double latitude, final double radius, final GeoUnit unit, final GeoRadiusParam param);


    /**
     * geo radius by member
     * O(log(N)+M)  N是有序集合中元素的数量,M是操作结果中的元素数量。
     * @param key  缓存的key
     * @param member 位置名称
     * @param radius 范围
     * @param unit GeoUnit m：米 km：千米 mi：英里 ft：英尺
     * @return list
     */
    default List<GeoRadiusResponse> georadiusByMember(final String key, final String member, final double radius, final GeoUnit unit){
        // The search centre is the stored position of member, so member must already exist under
        // key.
        return georadiusByMember( getDefaultGroup(),key, member, radius,unit);
    }
    List<GeoRadiusResponse> georadiusByMember(final String group, final String key, final String member, final double radius, final GeoUnit unit);

}
