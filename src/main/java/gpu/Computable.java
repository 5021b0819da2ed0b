/*
 * Gives every GPU-holding object one release() call that frees its resources.
 */
package gpu;

/**
 * Something that holds GPU resources: a network, a layer or a tensor. release() frees them.
 */
public interface Computable {
    void release();
}
