// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), as the Firebase stand-ins hand them out: a task is complete when handed out, and each listener runs at once on the caller's thread.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<TResult> private constructor(private val value: TResult?, val exception: Exception?) {

    val isSuccessful: Boolean
        get() = exception == null

    /** Null for a failed task. */
    val result: TResult?
        get() = value

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<TResult>): Task<TResult> {
        if (isSuccessful) listener.onSuccess(value as TResult)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    internal companion object {
        fun <T> forResult(result: T): Task<T> = Task(result, null)
        fun <T> forException(e: Exception): Task<T> = Task(null, e)
    }
}
