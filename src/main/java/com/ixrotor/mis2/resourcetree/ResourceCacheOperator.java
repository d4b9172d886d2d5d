/*
 * Caches resource records by id in one static map shared by every instance; getResource fills
 * misses from ResourceDAO, while addResource and removeResource keep the map in step after
 * resources are created, changed or deleted.
 */
package com.ixrotor.mis2.resourcetree;

import com.ixbeto.mis2.sysmanage.resmanage.domain.ResInfo;
import com.ixrotor.fendavik.res.ResourceDAO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源缓存：按资源id缓存资源信息，缓存中没有的资源从资源表读入。资源新建、修改后放入缓存，删除后移出。
 */
public class ResourceCacheOperator {

	private static final Map<String, ResourceInfo> cache = new ConcurrentHashMap<String, ResourceInfo>();

	/**
	 * 取资源，资源不存在时返回null
	 */
	public ResourceInfo getResource(String resId) {
		ResourceInfo resource = cache.get(resId);
		// An empty map from ResourceDAO means there is no such resource; nothing is cached in that
		// case, so each later lookup of that id queries again.
		if (resource == null) {
			Map resMap = ResourceDAO.getResMap(resId);
			if (resMap.isEmpty()) {
				return null;
			}
			resource = new ResourceInfo(new ResInfo(resMap));
			cache.put(resId, resource);
		}
		return resource;
	}

	/**
	 * 放入缓存，替换同id的资源
	 */
	public void addResource(ResourceInfo resource) {
		// The key is the string form of getResID(), for example 42 becomes "42", so it only
		// matches ids passed to getResource in that same form.
		cache.put(String.valueOf(resource.getResID()), resource);
	}

	/**
	 * 移出缓存
	 */
	public void removeResource(String resId) {
		cache.remove(resId);
	}
}
