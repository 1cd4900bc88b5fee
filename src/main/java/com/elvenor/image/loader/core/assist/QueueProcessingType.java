package com.elvenor.image.loader.core.assist;

/**
 * Order in which queued load tasks are taken.
 */
public enum QueueProcessingType
{
  FIFO, 
  LIFO;
}
