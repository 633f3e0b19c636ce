/*
 * Keeps values that expire after downTime milliseconds, with every read and write of the backing
 * list guarded by one Mutex. Each added value is stored as a pair with a Job launched in
 * coroutineScope. That Job waits out the delay and then removes its own pair under the same lock.
 * Removing or clearing entries cancels their Jobs, so no expiry remains pending for a value that
 * has already gone.
 */
package com.lt.data_structure.time

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 限定时效的列表，添加的元素到时间后会被自动移除, 挂起安全
 * @param downTime Long 元素存活时间,单位毫秒
 * @param coroutineScope CoroutineScope 协程作用域
 */
class DownTimeSuspendList<T>(private val downTime: Long, private val coroutineScope: CoroutineScope) {
    /**
     * Equal values may appear more than once; each keeps its own expiry Job.
     */
    private val list = arrayListOf<Pair<Job, T>>()
    private val mutex = Mutex()

    /**
     * 移除第一个相同的元素,并取消这个元素的自动取消任务
     * @param value T
     * @return Boolean 是否删除成功
     */
    suspend fun removeFirst(value: T): Boolean = mutex.withLock {
        val pair = list.firstOrNull { it.second == value } ?: return false
        pair.first.cancel()
        list.remove(pair)
        return true
    }

    /**
     * 删除所有与value相等的元素,并取消这些元素的自动移除任务
     * @param value T
     * @return Boolean
     */
    suspend fun removeAll(value: T): Boolean = mutex.withLock {
        // Filtering first gives a separate snapshot, so removing from list never changes the
        // collection being iterated.
        val pairs = list.filter { it.second == value }
        pairs.forEach { pair ->
            pair.first.cancel()
            list.remove(pair)
        }
        return pairs.isNotEmpty()
    }

    /**
     * 移除所有元素，并取消其自动取消任务
     */
    suspend fun clear() {
        mutex.withLock {
            list.forEach { it.first.cancel() }
            list.clear()
        }
    }

    /**
     * 插入一个元素，在[downTime]时间后此元素会被自动移除
     * @param value T
     */
    suspend fun add(value: T) {
        mutex.withLock {
            // lateinit lets the Job's body refer to the pair it belongs to. The body cannot read
            // it early, even with a downTime of 0, because it must wait for the mutex that add
            // holds until after list.add.
            lateinit var pair: Pair<Job, T>
            pair = coroutineScope.launch {
                delay(downTime)
                mutex.withLock {
                    list.remove(pair)
                }
            } to value
            list.add(pair)
        }
    }

    /**
     * 此列表是否包含[value]
     * @param value T
     * @return Boolean
     */
    suspend fun contains(value: T) = mutex.withLock {
        list.any { it.second == value }
    }

    /**
     * 转换为列表
     */
    suspend fun toList() : List<T> = mutex.withLock {
        // Builds a new list of values while the lock is held.
        list.map { it.second }
    }

}
