/*
 * Gives a block access to its host's BlockManager.
 */
package app.block.login;

/**
 * Block容器接口
 */
public interface BlockHost {

    BlockManager getBlockManager();
}
