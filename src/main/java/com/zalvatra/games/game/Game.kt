package com.zalvatra.games.game

/**
 * The games the game screen hosts, named by the intent extra GAME.
 */
enum class Game { LETTERS, NUMBERS, SHAPES }
