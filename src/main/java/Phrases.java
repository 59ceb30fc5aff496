/*
 * Returns a random phrase from one of two fixed string lists, one for a crash or death and one for
 * a finish. Both getters share one Random and one index helper, so each call picks independently
 * of earlier picks.
 */
import java.util.Random;

public final class Phrases {
  private String[] deaths = new String[]{
      "Разбился", "Расчленился", "Разгромлен", "Расшибился", "Взорвался", "Сломался", "Рухнул", "Потерпел крушение", "В пух и прах", "Потерялся", "Несчастный случай", "Умер", "Погиб", "Скончался", "Скопытился", "Лег в могилу", "Заснул вечным сном", "Испустил дух", "Отправился на тот свет", "Простился с жизнью", "Пробил последний час", "Прекратил существование", "Двинул кони", "Склеил ласты", "Протянул ноги", "Врезал дуба", "Сыграл в ящик", "Отбросил коньки", "Пришел каюк"
  };
  private String[] victories = new String[]{
      "Финишировал", "Выиграл", "Победил", "Надрал всем зад", "Зачувачил", "Красава, ваще!", "Пересек финишную черту", "Прибыл", "Доехал"
  };
  private Random random = new Random();

  public final String randomDeath() {
    return this.deaths[this.nextIndex(this.deaths.length)];
  }

  public final String randomVictory() {
    return this.victories[this.nextIndex(this.victories.length)];
  }

  private int nextIndex(int bound) {
    // Takes the absolute value of a random int, then its remainder by bound, so for a list of 9
    // entries the result falls in 0..8.
    return Math.abs(this.random.nextInt()) % bound;
  }
}
