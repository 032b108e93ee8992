package com.cydelor.ai.swapface

/** The URLs a swap face reply carries: the swapped image and the mask of the replaced faces. */
data class SwapFaceUrl(var resultUrl: String? = null, var maskUrl: String? = null)
